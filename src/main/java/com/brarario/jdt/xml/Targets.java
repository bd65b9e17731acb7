/*
 * Holds the list of target servers gathered while parsing the build configuration; callers read
 * the list directly and may replace it, reset it to empty, or clear it to null.
 */
package com.brarario.jdt.xml;

import java.util.ArrayList;
import java.util.List;

public class Targets {

  private List targetServers = new ArrayList();

  public List getTargetServers() {
    return targetServers;
  }

  /**
   * After this call, getTargetServers returns null until a list is set or emptied.
   */
  public void deleteTargetServers() {
    this.targetServers = null;
  }

  public void emptyTargetServers() {
    this.targetServers = new ArrayList(1);
  }

  public void setTargetServers(List targetServers) {
    this.targetServers = targetServers;
  }

  public void setTargetServers(String serverStr) {
  }

  public void setTargets(String serverStr) {
  }

}

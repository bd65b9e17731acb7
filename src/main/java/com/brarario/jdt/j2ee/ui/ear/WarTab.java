/*
 * An empty class with no fields or methods.
 */
package com.brarario.jdt.j2ee.ui.ear;

public class WarTab {
}

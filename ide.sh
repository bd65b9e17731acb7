#!/bin/bash
# The J2EE plug-in in its host, an Eclipse 3.2.1 IDE assembled from Maven Central jars, on Java 17.
#   ./ide.sh start   build the plug-in, assemble the IDE once (in $IDE, default .ide/), install the plug-in,
#                    Apache Tomcat 9 and TomEE 8, boot the IDE (on its own Xvfb display when DISPLAY is unset)
#   ./ide.sh test    build and run the plain JUnit tests (Maven), then the in-IDE tests (src/test/ide);
#                    prints "N passed, N failed" and exits non-zero on a failure
# Extra arguments go to Eclipse. x86_64 only: SWT 3.3 is the only SWT on Maven Central that this Equinox runs.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$PWD
IDE=${IDE:-$ROOT/.ide}
E=$IDE/eclipse
JDK=${JDK:-/usr/lib/jvm/java-17-openjdk-amd64}
TOMCAT_VERSION=9.0.98
TOMEE_VERSION=8.0.6
MODE=${1:-start}; shift || true

assemble() {
  [ -f $E/configuration/config.ini ] && return
  rm -rf $E $IDE/jars; mkdir -p $E/plugins $E/lib $E/configuration $IDE/rt7
  # the Eclipse jars are the pom's provided dependencies (pinned, transitive ones excluded)
  mvn -q -B dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory=$IDE/jars
  for j in $IDE/jars/*.jar; do
    case "$(basename $j)" in icu4j-*) cp $j $E/lib/; continue;; esac   # plain jar, exported by the system bundle
    mf=$(unzip -p $j META-INF/MANIFEST.MF | tr -d '\r' | awk '/^ /{sub(/^ /,""); l=l $0; next} {if(l!="")print l; l=$0} END{print l}')
    bsn=$(echo "$mf" | sed -n 's/^Bundle-SymbolicName: *//p' | sed 's/;.*//; s/ //g')
    ver=$(echo "$mf" | sed -n 's/^Bundle-Version: *//p' | sed 's/ //g')
    cp $j $E/plugins/${bsn}_${ver}.jar
  done
  OSGI=$(ls $E/plugins/org.eclipse.osgi_*.jar)
  # Equinox 3.2 has no JRE profile for Java 17: the JavaSE-1.6 one plus the ICU4J packages
  { echo 'org.osgi.framework.system.packages = \'
    for p in lang math text util; do echo " com.ibm.icu.$p,\\"; done
    unzip -p $OSGI JavaSE-1.6.profile | sed -n '/^org.osgi.framework.system.packages/,$p' | tail -n +2
  } > $E/configuration/java17.profile
  cat > $E/configuration/config.ini <<INI
osgi.framework=file:plugins/$(basename $OSGI)
osgi.bundles=org.eclipse.equinox.common@2:start, org.eclipse.update.configurator@3:start, org.eclipse.core.runtime@start
osgi.bundles.defaultStartLevel=4
osgi.configuration.cascaded=false
eclipse.application=org.eclipse.ui.ide.workbench
osgi.ws=gtk
osgi.os=linux
osgi.arch=x86_64
osgi.java.profile=file:$E/configuration/java17.profile
osgi.parentClassloader=app
osgi.compatibility.bootdelegation=true
INI
  # SWT 3.3 hangs looking up printers through GTK2's file/cups print backends
  printf 'gtk-print-backends = "lpr"\n' > $E/configuration/gtkrc-noprint
  # JDT 3.2 finds no class library in a JDK 9+: a Java 7 API jar from the JDK's ct.sym, named in the
  # library info that JDT would otherwise detect (copied into each workspace before it starts)
  (cd $IDE/rt7 && rm -rf ct api && mkdir ct api && cd ct && unzip -q $JDK/lib/ct.sym
   for d in */; do case "$d" in *7*) for m in "$d"*/; do
     (cd "$m" && find . -name '*.sig' | while read f; do mkdir -p ../../../api/$(dirname $f); cp $f ../../../api/${f%.sig}.class; done); done;; esac; done
   cd ../api && rm -f module-info.class && $JDK/bin/jar cf ../rt7.jar . && cd .. && rm -rf ct api)
  cat > $E/configuration/libraryInfos.xml <<XML
<?xml version="1.0" encoding="UTF-8" standalone="no"?>
<libraryInfos>
    <libraryInfo home="$JDK" version="$($JDK/bin/java -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.version = //p')">
        <bootpath><entry path="$IDE/rt7/rt7.jar"/></bootpath>
        <extensionDirs/>
        <endorsedDirs/>
    </libraryInfo>
</libraryInfos>
XML
}

server() {   # server DIR GROUP:ARTIFACT:VERSION:zip[:CLASSIFIER] FOLDER: unpacks the zip's FOLDER into $IDE/DIR, once
  [ -x $IDE/$1/bin/catalina.sh ] && return
  rm -rf $IDE/$1 $IDE/$3 $IDE/$1-zip
  mvn -q -B dependency:copy -Dartifact=$2 -DoutputDirectory=$IDE/$1-zip
  (cd $IDE && unzip -q $1-zip/*.zip && mv $3 $1 && chmod +x $1/bin/*.sh)
}

servers() {
  server tomcat org.apache.tomcat:tomcat:$TOMCAT_VERSION:zip apache-tomcat-$TOMCAT_VERSION
  server tomee org.apache.tomee:apache-tomee:$TOMEE_VERSION:zip:webprofile apache-tomee-webprofile-$TOMEE_VERSION
}

install() {   # the plug-in goes in unpacked: its code reads icons/ and servers/ from the install folder
  rm -rf $E/plugins/com.brarario.jdt.j2ee_* $E/plugins/com.brarario.jdt.j2ee.tests_*
  cp -r target/classes $E/plugins/com.brarario.jdt.j2ee_1.0.0
}

testbundle() {   # src/test/ide: JUnit tests run inside the IDE by an IStartup hook
  local B=$E/plugins/com.brarario.jdt.j2ee.tests_1.0.0
  mkdir -p $B/lib
  cp src/test/ide/plugin.xml $B/; cp -r src/test/ide/META-INF $B/
  mvn -q -B dependency:copy -Dartifact=junit:junit:4.13.2 -DoutputDirectory=$B/lib -Dmdep.stripVersion=true
  mvn -q -B dependency:copy -Dartifact=org.hamcrest:hamcrest-core:1.3 -DoutputDirectory=$B/lib -Dmdep.stripVersion=true
  local CP=$(ls $E/plugins/*.jar $E/lib/*.jar $B/lib/*.jar $E/plugins/com.brarario.jdt.j2ee_1.0.0/lib/*.jar | tr '\n' ':')
  javac --release 8 -nowarn -encoding UTF-8 -cp "$CP:target/classes" -d $B $(find src/test/ide -name '*.java')
}

XVFB_PID=; PID=
cleanup() { [ -z "$PID" ] || kill $PID 2>/dev/null || true; [ -z "$XVFB_PID" ] || kill $XVFB_PID 2>/dev/null || true; }
trap cleanup EXIT

boot() {   # boot WS [eclipse args...]
  local WS=$1; shift
  if [ -z "${DISPLAY:-}" ]; then
    local n=42; while [ -e /tmp/.X11-unix/X$n ] || [ -e /tmp/.X$n-lock ]; do n=$((n+1)); done
    Xvfb :$n -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 & XVFB_PID=$!
    export DISPLAY=:$n; echo "display $DISPLAY"
    for i in $(seq 1 50); do xdpyinfo >/dev/null 2>&1 && break; sleep 0.2; done
  fi
  mkdir -p $WS/.metadata/.plugins/org.eclipse.jdt.launching
  cp $E/configuration/libraryInfos.xml $WS/.metadata/.plugins/org.eclipse.jdt.launching/
  export GTK2_RC_FILES=$E/configuration/gtkrc-noprint
  # osgi.noShutdown=false: EclipseStarter.main would keep the framework (and the JVM) up after File > Exit
  (cd $E && exec $JDK/bin/java -Xmx1g -cp "$(ls plugins/org.eclipse.osgi_*.jar):$(ls lib/icu4j-*.jar)" \
     -Dosgi.install.area=file:$E/ -Dosgi.noShutdown=false -Dj2ee.server.tomcat9.home=$IDE/tomcat -Dj2ee.server.tomee8.home=$IDE/tomee ${JAVA_ARGS:-} \
     org.eclipse.core.runtime.adaptor.EclipseStarter \
     -configuration $E/configuration -data $WS -consoleLog -clean "$@") &
  PID=$!
}

case "$MODE" in
  start)
    mvn -q -B -DskipTests package
    assemble; servers; install
    boot ${WS:-$IDE/workspace} "$@"; wait $PID; PID= ;;
  test)
    mvn -B package
    assemble; servers; install; testbundle
    RESULT=$IDE/test-result.txt; rm -rf $RESULT $IDE/ws-test
    JAVA_ARGS="-Dj2ee.tests=$RESULT" boot $IDE/ws-test "$@"
    for i in $(seq 1 ${TEST_TIMEOUT:-1800}); do kill -0 $PID 2>/dev/null || break; sleep 1; done
    kill $PID 2>/dev/null || true; wait $PID 2>/dev/null || true; PID=
    [ -f $RESULT ] && cat $RESULT || { echo "the in-IDE tests did not report"; exit 1; }
    grep -q '^[0-9]* passed, 0 failed$' $RESULT ;;
  *) echo "usage: $0 start|test [eclipse args]"; exit 2 ;;
esac

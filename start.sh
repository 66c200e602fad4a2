#!/bin/bash
# Starts the program under Robolectric (README, "Start the program"):
#   ./start.sh [activity] [commands-file]    commands come from the file, else from standard input
set -e
t=$(dirname "$(realpath "$0")")/target
mkdir -p "$t" # a fresh checkout has none yet
mvn -q -B -f "$t/../pom.xml" test-compile dependency:build-classpath -Dmdep.includeScope=test \
    -Dmdep.outputFile="$t/start.classpath" < /dev/null
ANDROID_DATA="$t/android-data" exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.bindRealServices=true -Dproject="$t/.." \
    -Dactivity="${1:-oms.mspaces.App}" -Dcommands="$2" \
    -cp "$t/test-classes:$t/classes:$(cat "$t/start.classpath"):$t/aar/monitor-classes.jar" \
    oms.mspaces.launcher.Launcher

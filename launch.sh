#!/usr/bin/env bash
# Starts the app under Robolectric as one device: bash launch.sh DEVICE_ID [SECONDS]
# The servers must be running (bash stubs/start.sh). The build runs once under a lock, so two
# devices (two users) can be launched at the same time from two shells.
set -euo pipefail
cd "$(dirname "$0")"
DEVICE="${1:?usage: bash launch.sh DEVICE_ID [SECONDS]}"
SECONDS_TO_RUN="${2:-15}"

mkdir -p target
(
    flock 9
    mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
) 9>target/.launch.lock

java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -Ddevice="$DEVICE" -Dseconds="$SECONDS_TO_RUN" \
    -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
    org.junit.runner.JUnitCore com.fenlelio.core.AppLauncher

#!/usr/bin/env bash
# Starts the app under Robolectric, once per device id given: bash launch.sh DEVICE_ID [DEVICE_ID ...]
# Each device is a separate user; several run at the same time, after one build. RUN_SECONDS
# (default 15) sets how long each runs. The servers must be running (bash stubs/start.sh).
set -euo pipefail
cd "$(dirname "$0")"
[ $# -ge 1 ] || { echo "usage: bash launch.sh DEVICE_ID [DEVICE_ID ...]" >&2; exit 2; }

mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test

pids=()
for device in "$@"; do
    java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
        -Ddevice="$device" -Dseconds="${RUN_SECONDS:-15}" \
        -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
        org.junit.runner.JUnitCore com.fenlelio.core.AppLauncher > "target/launch-$device.log" 2>&1 &
    pids+=($!)
done
status=0
for i in "${!pids[@]}"; do
    wait "${pids[$i]}" || status=1
    grep -a -E '^\[(launcher|screen)\]' "target/launch-${*:i+1:1}.log" || true
done
exit $status

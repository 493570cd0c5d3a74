#!/usr/bin/env bash
# Stops the servers that stubs/start.sh started (by the PIDs it recorded in $STUBS_RUN_DIR/pids,
# default /tmp/fenlelio-stubs). A PID is only signalled while it is still one of those servers.
set -uo pipefail

RUN_DIR="${STUBS_RUN_DIR:-/tmp/fenlelio-stubs}"
[ -f "$RUN_DIR/pids" ] || exit 0

ours() { tr '\0' ' ' 2>/dev/null < "/proc/$1/cmdline" | grep -qE 'prosody|com\.fenlelio\.backend\.BackendServer'; }

pids=()
while IFS='=' read -r name pid; do
    [ -n "${pid:-}" ] && ours "$pid" && pids+=("$pid") && echo "stopping $name $pid"
done < "$RUN_DIR/pids"

for pid in "${pids[@]}"; do kill -TERM "$pid" 2>/dev/null; done
for ((i = 0; i < 50; i++)); do
    alive=0
    for pid in "${pids[@]}"; do ours "$pid" && alive=1; done
    [ "$alive" = 0 ] && break
    sleep 0.1
done
for pid in "${pids[@]}"; do ours "$pid" && kill -KILL "$pid" 2>/dev/null; done
rm -f "$RUN_DIR/pids"
exit 0

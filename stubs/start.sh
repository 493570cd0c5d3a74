#!/usr/bin/env bash
# Starts the app's two servers on this machine and returns, leaving them running:
#   - prosody (XMPP, 127.0.0.1:5222, domain "localhost") from stubs/prosody/prosody.cfg.lua,
#     with fresh data in $STUBS_RUN_DIR/prosody;
#   - the stand-in backend server (stubs/backend) on http://127.0.0.1:$BACKEND_PORT/ (default 8080).
# Prints PROSODY_PID=, BACKEND_PID=, BACKEND_URL= and RUN_DIR= lines. Stop with stubs/stop.sh.
# Settings (environment): BACKEND_PORT (8080), ROOT_PASSWORD (root-secret),
#   STUBS_RUN_DIR (/tmp/fenlelio-stubs: logs, prosody data, pid file).
# Needs: java 17, mvn, prosody (apt-get install -y --no-install-recommends prosody lua-unbound).
set -euo pipefail

STUBS_DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN_DIR="${STUBS_RUN_DIR:-/tmp/fenlelio-stubs}"
BACKEND_PORT="${BACKEND_PORT:-8080}"
export ROOT_PASSWORD="${ROOT_PASSWORD:-root-secret}"
PROSODY_CFG="$STUBS_DIR/prosody/prosody.cfg.lua"
BACKEND_POM="$STUBS_DIR/backend/pom.xml"
BACKEND_TARGET="$STUBS_DIR/backend/target"

port_open() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

# Waits until port $2 answers while PID $1 stays alive; $3 = seconds, $4 = log to show on failure.
wait_port() {
    local pid="$1" port="$2" secs="$3" log="$4" i
    for ((i = 0; i < secs * 10; i++)); do
        if ! kill -0 "$pid" 2>/dev/null; then
            echo "start.sh: process $pid exited before port $port answered; log $log:" >&2
            tail -n 40 "$log" >&2 || true
            return 1
        fi
        port_open "$port" && return 0
        sleep 0.1
    done
    echo "start.sh: port $port did not answer within ${secs}s; log $log:" >&2
    tail -n 40 "$log" >&2 || true
    return 1
}

# A previous run of these servers is stopped first, so each start begins with fresh state.
STUBS_RUN_DIR="$RUN_DIR" bash "$STUBS_DIR/stop.sh" >/dev/null 2>&1 || true

command -v prosody >/dev/null || { echo "start.sh: prosody is not installed (apt-get install -y --no-install-recommends prosody lua-unbound)" >&2; exit 1; }
for port in 5222 "$BACKEND_PORT"; do
    if port_open "$port"; then echo "start.sh: port $port is already in use" >&2; exit 1; fi
done

# Build the backend first, so a build failure leaves nothing running.
mvn -q -B -Dstyle.color=never -f "$BACKEND_POM" compile dependency:build-classpath -Dmdep.outputFile="$BACKEND_TARGET/classpath.txt" >&2

rm -rf "$RUN_DIR/prosody"
mkdir -p "$RUN_DIR/prosody/data" "$RUN_DIR/prosody/certs"
: > "$RUN_DIR/pids"

PROSODY_RUN_DIR="$RUN_DIR/prosody" nohup prosody --config "$PROSODY_CFG" -F \
    >"$RUN_DIR/prosody.out" 2>&1 </dev/null &
PROSODY_PID=$!
echo "PROSODY_PID=$PROSODY_PID" >> "$RUN_DIR/pids"
if ! wait_port "$PROSODY_PID" 5222 20 "$RUN_DIR/prosody/prosody.log"; then
    STUBS_RUN_DIR="$RUN_DIR" bash "$STUBS_DIR/stop.sh" >/dev/null 2>&1 || true
    exit 1
fi

PROSODY_CONFIG="$PROSODY_CFG" PROSODY_RUN_DIR="$RUN_DIR/prosody" BACKEND_HOST=127.0.0.1 BACKEND_PORT="$BACKEND_PORT" \
    nohup java -cp "$BACKEND_TARGET/classes:$(cat "$BACKEND_TARGET/classpath.txt")" com.fenlelio.backend.BackendServer \
    >"$RUN_DIR/backend.log" 2>&1 </dev/null &
BACKEND_PID=$!
echo "BACKEND_PID=$BACKEND_PID" >> "$RUN_DIR/pids"
if ! wait_port "$BACKEND_PID" "$BACKEND_PORT" 60 "$RUN_DIR/backend.log"; then
    STUBS_RUN_DIR="$RUN_DIR" bash "$STUBS_DIR/stop.sh" >/dev/null 2>&1 || true
    exit 1
fi

echo "PROSODY_PID=$PROSODY_PID"
echo "BACKEND_PID=$BACKEND_PID"
echo "BACKEND_URL=http://127.0.0.1:$BACKEND_PORT/"
echo "RUN_DIR=$RUN_DIR"

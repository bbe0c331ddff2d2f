#!/bin/sh
# Starts the stub servers (stubs/server/StubServers.java) for a manual run, data in target/stubs; prints the PID.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target/stubs
JAVA=${JAVA_HOME:+$JAVA_HOME/bin/}java
: > target/stubs/server.log
"$JAVA" stubs/server/StubServers.java target/stubs > target/stubs/server.log 2>&1 &
pid=$!
until grep -q "stub servers ready" target/stubs/server.log; do
    kill -0 $pid 2>/dev/null || { cat target/stubs/server.log; exit 1; }
    sleep 0.2
done
echo $pid

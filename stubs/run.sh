#!/usr/bin/env bash
# Starts the stubs/ servers alone: the web-service stand-in (setting cydarel.server, default
# http://localhost:8765/) and the remote-control MCP/MCS stand-in (setting cydarel.remote,
# default localhost:8766, MCS on the next port). Ctrl-C stops both.
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null || exit 1
cp="target/classes:$(cat target/cp.txt)"
java -cp "$cp" webstub.WebStubServer stubs/data &
java -cp "$cp" remotestub.RemoteStubServer &
trap 'kill $(jobs -p) 2>/dev/null' EXIT INT TERM
wait

#!/usr/bin/env bash
# Starts the stand-in server (see README) in a folder, run/ by default, with target/GPTTalk.jar
# in its plugins folder; console commands are read from standard input.
set -e
here=$(cd "$(dirname "$0")" && pwd)
folder=${1:-$here/../run}
mkdir -p "$folder/plugins"
cp "$here/../target/GPTTalk.jar" "$folder/plugins/"
exec java -jar "$here/target/gpttalk-stubs-1.0-server.jar" "$folder"

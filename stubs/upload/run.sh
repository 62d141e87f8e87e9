#!/usr/bin/env bash
# Starts the upload stand-in (FTP server for the agencies on 127.0.0.1:21, distributor endpoint on 127.0.0.1:8021;
# see standin/UploadStandIn.java) with Apache FtpServer from the project's test dependencies. Needs root (port 21).
# usage: stubs/upload/run.sh ROOT [user:password ...]     (stop it with Ctrl-C or kill of its process)
set -euo pipefail
cd "$(dirname "$0")/../.."
cpfile=$(mktemp)
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile="$cpfile"
cp=$(cat "$cpfile")
rm -f "$cpfile"
exec java -cp "$cp" stubs/upload/standin/UploadStandIn.java "$@"

#!/usr/bin/env bash
# Starts the device console: the app on the stand-in device (Robolectric), driven from standard
# input. Builds first. See README.md.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2 </dev/null
exec java -Djava.library.path=target/native -Djdk.net.hosts.file=stubs/hosts \
  -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging.enabled=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" devicehost.DeviceConsole "$@"

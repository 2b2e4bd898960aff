#!/bin/sh
# Starts the example host (example/): builds, then runs the plug-in under Robolectric, reading
# typed commands from standard input (see README, "The example host").
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null >&2
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" cz.bradevex.example.Main

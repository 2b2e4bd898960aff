#!/bin/sh
# Starts the example host (example/): builds, then runs the plug-in under Robolectric, reading
# typed commands from standard input (see README, "The example host").
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile </dev/null >&2
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test </dev/null >&2
# Robolectric draws real pixels (the window command's PNG) with its native graphics, which it has
# for x86_64 Linux only; elsewhere it keeps its default graphics.
GRAPHICS=LEGACY
[ "$(uname -m)" = x86_64 ] && GRAPHICS=NATIVE
exec java -Drobolectric.usePreinstrumentedJars=false -Drobolectric.graphicsMode=$GRAPHICS -Djava.library.path=target/native \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" cz.bradevex.example.Main

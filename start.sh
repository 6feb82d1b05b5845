#!/bin/sh
# The start: builds the app, launches AppActivity under Robolectric and reads the script's calls
# from stdin, one a line (see README.md).
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test.classpath >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
    -Djavax.net.ssl.trustStore=stubs/linehost.p12 -Djavax.net.ssl.trustStorePassword=linehost \
    -cp "target/test-classes:target/classes:target/androidx-monitor/classes.jar:$(cat target/test.classpath)" \
    com.dalrolio.redwar.gp.ScriptConsole "$@"

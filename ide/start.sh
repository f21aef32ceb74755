#!/bin/sh
# Starts the Eclipse 4.26 workbench with the Symbian plug-ins; `mvn -B install` at the root assembles target/runtime.
#   WS=workspace folder (default ide/workspace), RUNTIME=installation (default ide/target/runtime);
#   extra arguments go to Eclipse. The Symbian SDKs are the stand-ins of stubs/symbian (symbian.sdks: devices.xml's folder).
#   A restart that the workbench asks for (exit code 23) starts it again.
HERE=$(cd "$(dirname "$0")" && pwd)
RUNTIME=${RUNTIME:-$HERE/target/runtime}
while :; do
java -Xmx1g --add-modules=ALL-SYSTEM \
  --add-exports java.xml/com.sun.org.apache.xpath.internal=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xpath.internal.objects=ALL-UNNAMED \
  -Dsymbian.sdks="$(dirname "$HERE")/stubs/symbian" \
  -jar "$RUNTIME/org.eclipse.equinox.launcher.jar" -configuration "$RUNTIME/configuration" \
  -data "${WS:-$HERE/workspace}" -consoleLog -nosplash "$@"
rc=$?
[ $rc = 23 ] || exit $rc
done

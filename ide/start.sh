#!/bin/sh
# Starts the Eclipse 4.26 workbench with the Symbian plug-ins; `mvn -B install` at the root assembles target/runtime.
#   WS=workspace folder (default ide/workspace), RUNTIME=installation (default ide/target/runtime);
#   extra arguments go to Eclipse.
HERE=$(cd "$(dirname "$0")" && pwd)
RUNTIME=${RUNTIME:-$HERE/target/runtime}
exec java -Xmx1g --add-modules=ALL-SYSTEM \
  --add-exports java.xml/com.sun.org.apache.xpath.internal=ALL-UNNAMED \
  --add-exports java.xml/com.sun.org.apache.xpath.internal.objects=ALL-UNNAMED \
  -jar "$RUNTIME/org.eclipse.equinox.launcher.jar" -configuration "$RUNTIME/configuration" \
  -data "${WS:-$HERE/workspace}" -consoleLog -nosplash "$@"

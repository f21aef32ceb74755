#!/usr/bin/env python3
"""Turns target/plugins (copied by mvn package) into a runnable Eclipse installation in target/runtime:
plugins/ (plain Maven Central jars wrapped as bundles with bnd), configuration/config.ini and the launcher.
usage: assemble.py [target folder, default ide/target]"""
import glob, os, re, shutil, subprocess, sys, zipfile

TARGET = sys.argv[1] if len(sys.argv) > 1 else os.path.join(os.path.dirname(os.path.abspath(__file__)), 'target')
OUT = os.path.join(TARGET, 'runtime')

# plain jars the 4.26 bundles need as bundles: file name prefix -> (symbolic name, extra bnd headers)
WRAP = {
    'batik-css-': ('org.apache.batik.css', {}),
    'batik-util-': ('org.apache.batik.util', {}),
    'batik-i18n-': ('org.apache.batik.i18n', {}),
    'batik-constants-': ('org.apache.batik.constants', {}),
    'xmlgraphics-commons-': ('org.apache.xmlgraphics', {}),
    'xml-apis-ext-': ('org.w3c.dom.svg', {'Export-Package': 'org.w3c.dom.svg;org.w3c.dom.smil;version=1.1.0',
                                          'Bundle-Version': '1.1.0'}),
    'jakarta.annotation-api-': ('javax.annotation', {'Export-Package': 'javax.annotation.*;version=1.3.5'}),
    'commons-jxpath-': ('org.apache.commons.jxpath', {'Export-Package': 'org.apache.commons.jxpath.*;version=1.3.0'}),
}
SKIP = ('batik-shared-resources-', 'animal-sniffer-annotations-', 'osgi.annotation-')
# started at launch, as an Eclipse SDK's bundles.info does
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def manifest(jar):
    try:
        with zipfile.ZipFile(jar) as z:
            text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
    except (KeyError, zipfile.BadZipFile):
        return {}
    headers, key = {}, None
    for line in text.replace('\r\n', '\n').split('\n'):
        if line.startswith(' ') and key:
            headers[key] += line[1:]
        elif ':' in line:
            key, value = line.split(':', 1)
            headers[key] = value.strip()
    return headers


def wrap(jar, bsn, extra, plugins):
    version = '.'.join((re.search(r'-(\d+(?:\.\d+)*)\.jar$', jar).group(1).split('.') + ['0', '0'])[:3])
    headers = {'Bundle-SymbolicName': bsn, 'Bundle-Version': version, 'Export-Package': '*;version=' + version,
               'Import-Package': '*;resolution:=optional', '-nouses': 'true', '-noextraheaders': 'true'}
    headers.update(extra)
    bnd = os.path.join(TARGET, 'wrap.bnd')
    with open(bnd, 'w') as f:
        f.writelines(f'{k}: {v}\n' for k, v in headers.items())
    subprocess.run(['java', '-jar', os.path.join(TARGET, 'tools', 'bnd.jar'), 'wrap', '-f', '-p', bnd,
                    '-o', os.path.join(plugins, f'{bsn}_{headers["Bundle-Version"]}.jar'), jar], check=True)


def main():
    plugins, conf = os.path.join(OUT, 'plugins'), os.path.join(OUT, 'configuration')
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(plugins)
    os.makedirs(conf)
    for jar in sorted(glob.glob(os.path.join(TARGET, 'plugins', '*.jar'))):
        name = os.path.basename(jar)
        rule = next((v for k, v in WRAP.items() if name.startswith(k)), None)
        if rule:
            wrap(jar, rule[0], rule[1], plugins)
        elif not name.startswith(SKIP) and manifest(jar).get('Bundle-SymbolicName'):
            shutil.copy2(jar, plugins)
    bundles, framework = [], None
    for jar in sorted(glob.glob(os.path.join(plugins, '*.jar'))):
        m = manifest(jar)
        bsn = m['Bundle-SymbolicName'].split(';')[0].strip()
        if bsn == 'org.eclipse.osgi':
            framework = jar
        else:
            bundles.append('reference:file:' + jar + ('' if 'Fragment-Host' in m else START.get(bsn, '')))
    with open(os.path.join(conf, 'config.ini'), 'w') as f:
        f.write('\n'.join([
            'osgi.framework=file:' + framework,
            'osgi.bundles=' + ',\\\n  '.join(bundles),
            'osgi.bundles.defaultStartLevel=4',
            'eclipse.application=org.eclipse.ui.ide.workbench',
            'osgi.configuration.cascaded=false',
            'eclipse.ignoreApp=false',
            # the JDK-internal XPathAPI (also needs --add-exports on the JVM, see start.sh)
            'org.osgi.framework.bootdelegation=com.sun.*,sun.*']) + '\n')
    shutil.copy2(os.path.join(TARGET, 'tools', 'org.eclipse.equinox.launcher.jar'), OUT)
    print('runtime:', OUT, len(bundles) + 1, 'bundles')


if __name__ == '__main__':
    main()

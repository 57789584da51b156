#!/usr/bin/env python3
"""Regenerate the flat dependency list of android-deps/pom.xml from tools/seed-pom.xml.

Maven cannot consume the androidx/AAR graph transitively: the poms refer to AAR-only
artifacts with type jar (no .jar exists) and use exact version ranges.  So we let Maven
only *collect* the graph of the seed pom (collection downloads poms, not jars/aars),
then write every selected artifact as a direct dependency with its real type and a
*:* exclusion.  Run:  python3 tools/gen-android-deps.py   (uses mvn on PATH)
"""
import os, re, subprocess, sys, tempfile
HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
mvn_args = sys.argv[1:]          # e.g. -Dmaven.repo.local=...
out = tempfile.mktemp(suffix='.txt')
subprocess.run(['mvn', '-q', '-B', *mvn_args, '-f', os.path.join(HERE, 'seed-pom.xml'),
                'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose',
                '-DoutputFile=' + out], check=True)
repo = subprocess.run(['mvn', '-q', '-B', *mvn_args, '-f', os.path.join(HERE, 'seed-pom.xml'),
                       'help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout'],
                      check=True, capture_output=True, text=True).stdout
repo = re.sub(r'\x1b\[[0-9;]*m', '', repo).strip().splitlines()[-1]

def vkey(v):
    return [int(x) if x.isdigit() else x for x in re.split(r'[.-]', v)]

def pom_of(g, a, v):
    p = os.path.join(repo, *g.split('.'), a, v, f'{a}-{v}.pom')
    return open(p).read() if os.path.exists(p) else ''

# Like Gradle (and unlike Maven's nearest-wins) take the HIGHEST version requested anywhere in the graph,
# otherwise e.g. appcompat's androidx.collection:1.0.0 jar shadows collection-jvm 1.4.x.
best = {}
tree = open(out).read().splitlines()[1:]
os.remove(out)
for line in tree:
    coords = re.sub(r'^[|+\\\- (]*', '', line).split(' ')[0].split(':')
    g, a, t, v = coords[:4]
    if (g, a) not in best or vkey(v) > vkey(best[(g, a)]):
        best[(g, a)] = v

rows = []
for (g, a), v in sorted(best.items()):
    pom = pom_of(g, a, v)
    body = pom.split('</dependencyManagement>')[-1]
    # Kotlin-multiplatform "root" artifacts only carry metadata; their -android/-jvm variant is listed too.
    if re.search(r'<artifactId>%s-(android|jvm)</artifactId>' % re.escape(a), body):
        continue
    # Compose Multiplatform (used by koin-compose) points to androidx on Android via Gradle metadata only
    if g.startswith('org.jetbrains.compose.') or g.startswith('org.jetbrains.androidx.'):
        continue
    if (g, a) == ('org.jetbrains.kotlin', 'kotlin-stdlib-common'):   # metadata only since Kotlin 2.0, no jar
        continue
    if g == 'org.jetbrains.kotlin' and a.startswith('kotlin-stdlib'):
        v = '${kotlin.version}'
    m = re.search(r'<packaging>([^<]+)</packaging>', pom)
    t = 'aar' if m and m.group(1) == 'aar' else 'jar'
    typ = '<type>aar</type>' if t == 'aar' else ''
    rows.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

pom_path = os.path.join(ROOT, 'android-deps', 'pom.xml')
pom = open(pom_path).read()
block = '    <!-- GENERATED-BEGIN by tools/gen-android-deps.py -->\n' + '\n'.join(rows) + '\n    <!-- GENERATED-END -->\n'
pom = re.sub(r'    <!-- GENERATED-BEGIN.*?<!-- GENERATED-END -->\n', lambda _: block, pom, flags=re.S)
open(pom_path, 'w').write(pom)
print(f'{len(rows)} dependencies written to {pom_path}')

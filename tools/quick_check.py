#!/usr/bin/env python3
"""Compiles a few files against the classes of the last whole-tree trial (not part of CI): quicker than
trial_compile.py when only these files changed. Prints their errors.

  python3 tools/quick_check.py FILE... [--ref DIR]   DIR: the classes of a build (default target/classes)
"""
import os, shutil, sys, tempfile
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from trial_compile import ROOT, T, M2, errors, kotlinc_cp, sh
import glob

args = sys.argv[1:]
ref = os.path.join(T, 'classes')
if '--ref' in args:
    ref = args[args.index('--ref') + 1]
    del args[args.index('--ref'):args.index('--ref') + 2]
files = [os.path.relpath(os.path.abspath(a), ROOT) for a in args]
cp = ':'.join([open(os.path.join(T, 'cp.txt')).read().strip(), os.path.join(T, 'aar-classes'), ref])
kt = [f for f in files if f.endswith('.kt')]
java = [f for f in files if f.endswith('.java')]
out = tempfile.mkdtemp(prefix='quick-')
same = lambda p: p if os.path.exists(os.path.join(ROOT, p)) else None
found = {}
while kt:
    # Kotlin files with errors are set aside and the rest compiled again, so that javac sees their classes.
    r = sh(cwd=ROOT, cmd=['java', '-Xmx3g', '-Xss8m', '-cp', kotlinc_cp(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                          '-d', out + '/kt', '-cp', cp, '-Xfriend-paths=' + ref, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                          '-Xjvm-default=all-compatibility', '-Xnullability-annotations=@android.annotation:warn',
                          '-Xplugin=' + os.path.join(T, 'kplugins/kotlin-compose-compiler-plugin-embeddable.jar'),
                          '-Xplugin=' + os.path.join(T, 'kplugins/kotlin-parcelize-compiler.jar')] + kt + java)
    bad = errors(r.stdout + r.stderr, r'^(\S+?\.kt):(\d+:\d+): error: (.*)$', same)
    for rel, e in bad.items():
        found.setdefault(rel, e)
    if not bad:
        break
    kt = [f for f in kt if f not in bad]
if java:
    lombok = glob.glob(os.path.join(M2, 'org/projectlombok/lombok/1.18.30/lombok-1.18.30.jar'))[0]
    os.makedirs(out + '/java')
    r = sh(cwd=ROOT, cmd=['javac', '-J-Xmx3g', '-d', out + '/java', '-cp', out + '/kt:' + cp, '--release', '17',
                          '-nowarn', '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-processorpath', lombok,
                          '-implicit:none', '-XDshould-stop.ifError=FLOW'] + java)
    found.update(errors(r.stdout + r.stderr, r'^(\S+?\.java):(\d+): error: (.*)$', same))
shutil.rmtree(out, ignore_errors=True)
for rel in files:
    for e in found.get(rel, []):
        print('%s:%s' % (rel, e))
print('%d errors in %d of %d files' % (sum(map(len, found.values())), len(found), len(files)))

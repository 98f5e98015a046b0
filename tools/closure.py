#!/usr/bin/env python3
"""Which files out of the build (build/not-in-build.txt) a file needs, directly or through others (by import, or by
simple name in the same package), with their error counts of the last trial (target/trial/errors.txt), per part.

  python3 tools/closure.py src/main/java/com/lorvinor/customer/app/OlaApp.java [more roots]
"""
import collections, os, re, sys
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from trial_compile import ROOT, part_of, code_only, names_class

out = {l.strip() for l in open(os.path.join(ROOT, 'build', 'not-in-build.txt')) if l.strip()}
files, cls = {}, {}
for base in ('src/main/java', 'stubs/src/main/java'):
    for d, _, fs in os.walk(os.path.join(ROOT, base)):
        for f in fs:
            if f.endswith(('.java', '.kt')):
                rel = os.path.relpath(os.path.join(d, f), ROOT)
                text = code_only(open(os.path.join(ROOT, rel), encoding='utf-8', errors='replace').read())
                pkg = re.search(r'^\s*package\s+([\w.]+)', text, re.M)
                pkg = pkg.group(1) if pkg else ''
                files[rel] = (pkg, text)
                cls.setdefault((pkg, f.split('.')[0]), []).append(rel)
bypkg = collections.defaultdict(list)
for (pkg, name), rels in cls.items():
    bypkg[pkg].append(name)


def needs(rel):
    pkg, text = files[rel]
    got = set()
    for n in re.findall(r'^\s*import\s+(?:static\s+)?([\w.]+)', text, re.M):
        parts = n.split('.')
        for i in range(len(parts) - 1, 0, -1):
            got.update(cls.get(('.'.join(parts[:i]), parts[i]), []))
    for name in bypkg[pkg]:
        if names_class(text, name):
            got.update(cls[(pkg, name)])
    return {g for g in got if g in out and g != rel}


errs = collections.Counter(l.split(':')[0] for l in open(os.path.join(ROOT, 'target', 'trial', 'errors.txt')))
seen, todo = set(sys.argv[1:]), list(sys.argv[1:])
while todo:
    for n in needs(todo.pop()):
        if n not in seen:
            seen.add(n)
            todo.append(n)
byp = collections.defaultdict(list)
for s in seen:
    byp[part_of(s)].append(s)
for p, rels in sorted(byp.items()):
    with_err = [r for r in rels if errs[r]]
    print('## %s: %d files needed, %d with errors (%d errors)' % (p, len(rels), len(with_err), sum(errs[r] for r in rels)))
    for r in sorted(rels, key=lambda r: -errs[r]):
        print('%5d %s' % (errs[r], r))

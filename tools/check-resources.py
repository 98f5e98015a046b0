#!/usr/bin/env python3
"""List every R.<type>.<name> used in src/main/java that src/main/res does not define.

Names that the app takes from its libraries (appcompat, material, ...) are listed in
tools/library-resource-names.txt as "type/name". Prints one "type/name  (file:line)" per missing
name and exits 1 when there is any; prints nothing and exits 0 otherwise.
"""
import os
import re
import sys
import xml.etree.ElementTree as ET

HERE = os.path.dirname(os.path.abspath(__file__))
BASE = os.path.dirname(HERE)
JAVA = os.path.join(BASE, 'src', 'main', 'java')
RES = os.path.join(BASE, 'src', 'main', 'res')
LIBS = os.path.join(HERE, 'library-resource-names.txt')

# R, R2 and the R aliases that the code imports under another name
REF = re.compile(r'(?<![\w.])((?:[a-z]\w*\.)*)(R|R2|RazorpayR|Resources2)\.([a-z]+)\.([A-Za-z_]\w*)')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'integer': 'integer',
              'bool': 'bool', 'fraction': 'fraction', 'plurals': 'plurals', 'attr': 'attr',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array',
              'style': 'style', 'drawable': 'drawable'}


def used():
    refs = {}
    for dp, _, files in os.walk(JAVA):
        for f in files:
            if not f.endswith(('.java', '.kt')):
                continue
            path = os.path.join(dp, f)
            with open(path, encoding='utf-8', errors='replace') as fh:
                text = fh.read()
            android_r = re.search(r'^import android\.R;', text, re.M) is not None
            for no, line in enumerate(text.split('\n'), 1):
                for m in REF.finditer(line):
                    qual, cls, typ, name = m.groups()
                    if qual.startswith('android.') or (android_r and not qual and cls == 'R'):
                        continue
                    refs.setdefault((typ, name), '%s:%d' % (os.path.relpath(path, BASE), no))
    return refs


def defined():
    have = set()
    for d in os.listdir(RES):
        folder = os.path.join(RES, d)
        kind = d.split('-')[0]
        for f in os.listdir(folder):
            path = os.path.join(folder, f)
            if kind != 'values':
                have.add((kind, f.split('.')[0]))
            if not f.endswith('.xml'):
                continue
            root = ET.parse(path).getroot()
            for el in root.iter():
                for v in el.attrib.values():
                    for m in re.finditer(r'@\+id/(\w+)', v):
                        have.add(('id', m.group(1)))
            if kind != 'values':
                continue
            for el in root:
                name = el.get('name')
                if not name:
                    continue
                rname = name.replace('.', '_')
                if el.tag == 'item':
                    have.add((el.get('type'), rname))
                elif el.tag == 'declare-styleable':
                    have.add(('styleable', rname))
                    for a in el.findall('attr'):
                        an = a.get('name')
                        have.add(('styleable', rname + '_' + an.replace(':', '_')))
                        if ':' not in an:
                            have.add(('attr', an))
                elif el.tag in VALUE_TAGS:
                    have.add((VALUE_TAGS[el.tag], rname))
    if os.path.exists(LIBS):
        with open(LIBS) as fh:
            for line in fh:
                line = line.strip()
                if line and not line.startswith('#'):
                    t, n = line.split('/', 1)
                    have.add((t, n))
    return have


def main():
    have = defined()
    missing = [(k, v) for k, v in sorted(used().items()) if k not in have]
    for (t, n), where in missing:
        print('%s/%s  (%s)' % (t, n, where))
    return 1 if missing else 0


if __name__ == '__main__':
    sys.exit(main())

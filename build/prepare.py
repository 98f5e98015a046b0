#!/usr/bin/env python3
"""Build step (generate-sources), run by Maven from the project's root.

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes (kotlin_module files kept) go to
   target/aar-classes and from there into target/classes, so they stand on the compile and test class paths; its res
   is copied to target/aar-res/<aar>, mended where Debian's aapt (aapt1, API 29 framework) can't read it.
2. Lays out target/build-src: links to every source of src/main/java and stubs/src/main/java less the paths listed
   in build/not-in-build.txt.
3. Runs aapt over src/main/AndroidManifest.xml, src/main/res and the libraries' res: R.java for the app, for each
   library (--extra-packages) and for each package of the tree that imports R, into target/build-src; and the
   resource apk target/resources.ap_ that Robolectric reads (src/test/resources/.../test_config.properties), with the
   data files of src/main/assets in it.
Option --all lays out every source, listed ones too, in target/trial-src (for tools/trial_compile.py).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
SRC_ROOTS = ['src/main/java', 'stubs/src/main/java']
LIB_SYMBOLS = {}  # library package -> the (type, name) of its R.txt


def unpack_aars():
    classes, resroot = os.path.join(T, 'aar-classes'), os.path.join(T, 'aar-res')
    packages = []
    aars = sorted(f for f in os.listdir(os.path.join(T, 'aars')) if f.endswith('.aar'))
    for name in aars:
        path = os.path.join(T, 'aars', name)
        stamp = os.path.join(resroot, name + '.stamp')
        with zipfile.ZipFile(path) as z:
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            packages.append(package)
            if 'R.txt' in z.namelist():
                symbols = LIB_SYMBOLS.setdefault(package, set())
                for line in z.read('R.txt').decode('utf-8').splitlines():
                    f = line.split()
                    if len(f) >= 3:
                        symbols.add((f[1], f[2]))
            else:
                LIB_SYMBOLS[package] = None
            if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(path):
                continue
            res = os.path.join(resroot, name[:-4])
            shutil.rmtree(res, ignore_errors=True)
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    with zipfile.ZipFile(z.open(entry)) as jar:
                        for e in jar.namelist():
                            if not e.endswith('/') and not e.startswith('META-INF/versions/'):
                                jar.extract(e, classes)
                elif entry.startswith('res/') and not entry.endswith('/'):
                    z.extract(entry, res)
        mend_res(os.path.join(resroot, name[:-4], 'res'))
        open(stamp, 'w').close()
    shutil.copytree(classes, os.path.join(T, 'classes'), dirs_exist_ok=True)
    dirs = [os.path.join(resroot, a[:-4], 'res') for a in aars]
    return packages, [d for d in dirs if os.path.isdir(d)]


def mend_res(res):
    """Mends library res for aapt1 against the API 29 framework."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > 29:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for d, _, files in os.walk(res):
        for f in files:
            if f.endswith('.xml'):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(os.path.join(d, f), encoding='utf-8').read()):
                    macros[m.group(1)] = m.group(2).strip()

    def macro(m):
        v = macros.get(m.group(1), m.group(0))
        return re.sub(r'@macro/(\w+)', macro, v)
    for d, _, files in os.walk(res):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(d, f)
            s = open(p, encoding='utf-8').read()
            t = re.sub(r'@macro/(\w+)', macro, s)
            t = re.sub(r'\s*android:lStar="[^"]*"', '', t)
            t = re.sub(r'<attr name="android:lStar"\s*/>', '', t)
            t = re.sub(r'<macro\b[^>]*>.*?</macro>|<macro\b[^>]*/>', '', t, flags=re.S)
            t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', t)
            t = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', t)
            t = re.sub(r'<attr [^>]*name="android:[^>]*>', lambda a: re.sub(r'\s+format="[^"]*"', '', a.group(0)), t)
            if '/layout' in d:
                t = t.replace('"@id/', '"@+id/')
            t = re.sub(r'<declare-styleable\b.*?</declare-styleable>', dedupe_styleable, t, flags=re.S)
            if t != s:
                open(p, 'w', encoding='utf-8').write(t)


def dedupe_styleable(m):
    seen = set()

    def once(a):
        if a.group(1) in seen:
            return ''
        seen.add(a.group(1))
        return a.group(0)
    return re.sub(r'<attr name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', once, m.group(0), flags=re.S)


def lay_out_sources(every):
    out = os.path.join(T, 'trial-src' if every else 'build-src')
    shutil.rmtree(out, ignore_errors=True)
    listed = set()
    lst = os.path.join(ROOT, 'build', 'not-in-build.txt')
    if not every and os.path.exists(lst):
        listed = {l.strip() for l in open(lst) if l.strip() and not l.startswith('#')}
    for root in SRC_ROOTS:
        base = os.path.join(ROOT, root)
        for d, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                p = os.path.join(d, f)
                rel = os.path.relpath(p, ROOT)
                if rel in listed:
                    continue
                dst = os.path.join(out, os.path.relpath(p, base))
                os.makedirs(os.path.dirname(dst), exist_ok=True)
                if not os.path.exists(dst):
                    os.symlink(p, dst)
    return out


def tree_r_packages():
    pk = set()
    for root in SRC_ROOTS:
        for d, _, files in os.walk(os.path.join(ROOT, root)):
            for f in files:
                if f.endswith(('.java', '.kt')):
                    text = open(os.path.join(d, f), encoding='utf-8', errors='replace').read()
                    imports = re.findall(r'^import ([a-z_][\w.]*)\.R;?$', text, re.M)
                    pk.update(imports)
                    # R named by its full name, as com.visa.R.id.x
                    pk.update(p for p in re.findall(r'\b([a-z_]\w*(?:\.[a-z_]\w*)+)\.R\.[a-z]+\.\w', text.replace('`', ''))
                              if p != 'android')
                    package = re.search(r'^package ([\w.]+)', text, re.M)
                    if package and not imports and re.search(r'(?<![\w.])R\.[a-z]+\.\w', text):
                        pk.add(package.group(1))
    return pk


def run_aapt(out, lib_packages, lib_res):
    manifest = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
    app = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    extra = sorted((set(lib_packages) | tree_r_packages()) - {app})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest,
           '-I', FRAMEWORK, '-J', out, '-F', os.path.join(T, 'resources.ap_'), '--extra-packages', ':'.join(extra)]
    for res in [os.path.join(ROOT, 'src/main/res')] + lib_res:
        if os.path.isdir(res):
            cmd += ['-S', res]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stderr)
        sys.exit('aapt failed')
    alias_lstar(out)
    trim_r(out, set(LIB_SYMBOLS) | tree_r_packages() | {app}, set(LIB_SYMBOLS) - tree_r_packages() - {app})


def trim_r(out, packages, libraries):
    """aapt1 gives each --extra-packages R every resource; a library's R keeps only the symbols of its R.txt (its
    code names no others), and no R keeps aapt's comments; this spares the compilers some hundred megabytes."""
    for package in packages:
        p = os.path.join(out, *package.split('.'), 'R.java')
        symbols = LIB_SYMBOLS.get(package) if package in libraries else None
        if not os.path.exists(p):
            continue
        kept, cls, skipping, comment = [], None, False, False
        for line in open(p).read().split('\n'):
            stripped = line.strip()
            if comment or stripped.startswith('/*'):
                comment = not stripped.endswith('*/')
                continue
            if skipping:
                skipping = not stripped.endswith(';')
                continue
            c = re.match(r'public static final class (\w+) \{', stripped)
            if c:
                cls = c.group(1)
            f = re.match(r'public static final int(?:\[\])? (\w+)\s*=', stripped)
            if f and symbols is not None and (cls, f.group(1)) not in symbols:
                skipping = not stripped.endswith(';')
                continue
            kept.append(line)
        open(p, 'w').write('\n'.join(kept))


def alias_lstar(out):
    """android:lStar is unknown to the API 29 framework: its styleable index is given the index of the app attr lStar."""
    for d, _, files in os.walk(out):
        if 'R.java' in files and not os.path.islink(os.path.join(d, 'R.java')):
            p = os.path.join(d, 'R.java')
            s = open(p).read()
            t = re.sub(r'(public static final int ColorStateListItem_lStar\s*=\s*(\d+);)',
                       r'\1\n        public static final int ColorStateListItem_android_lStar = \2;', s)
            if t != s:
                open(p, 'w').write(t)


def main():
    packages, lib_res = unpack_aars()
    out = lay_out_sources('--all' in sys.argv)
    run_aapt(out, packages, lib_res)


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Whole-tree trial compile: compiles every source of src/main/java and stubs/, the ones listed in
build/not-in-build.txt too, and prints the errors per file and a count per part (the parts of GUIDE.md), for Kotlin
and Java. Not part of CI.

Kotlin goes first (with the Java sources for reference). Kotlin files with errors are set aside until the rest
compiles, so that javac sees the signatures of every Kotlin class that does compile.

  python3 tools/trial_compile.py              figures, and target/trial/errors.txt (every error by file)
  python3 tools/trial_compile.py --build-list  also rewrites build/not-in-build.txt: the files that don't compile
                                               with the rest, found by taking them out until what is left compiles
"""
import collections, glob, os, re, shutil, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
OUT = os.path.join(T, 'trial')
M2 = os.path.expanduser('~/.m2/repository')
KOTLIN = '2.2.10'
PARTS = [
    ('wallet', ['src/main/java/com/lorvinor/olamoneyrest/', 'src/main/java/com/lorvinor/customer/olamoney/',
                'src/main/java/com/lorvinor/upi/']),
    ('upi-sdk', ['src/main/java/com/razorpay/', 'src/main/java/com/calbedor/', 'src/main/java/com/dortedex/',
                 'src/main/java/in/']),
    ('customer-core', ['src/main/java/com/lorvinor/customer/%s/' % d for d in
                       'app model ui databinding utils network analytics auth connect commhub permission'.split()]),
    ('customer-features', ['src/main/java/com/lorvinor/customer/']),
    ('rearch-core', ['src/main/java/yoda/rearch/core/']),
    ('rearch-features', ['src/main/java/yoda/rearch/']),
    ('yoda-and-daltetia', ['src/main/java/%s/' % d for d in
                           'yoda daltetia quanolor obtanor galmenia garvoro quarevia de commons auth'.split()]),
    ('maps-and-vendors', ['src/main/java/com/%s/' % d for d in
                          'ixtatix google syrolin brasanix garsatia moengage amazon sendbird alvotia calveria'.split()]),
    ('lorvinor-libs', ['src/main/java/com/lorvinor/']),
    ('stubs', ['stubs/']),
]


def part_of(rel):
    for name, prefixes in PARTS:
        if any(rel.startswith(p) for p in prefixes):
            return name
    return 'other'


def sh(cmd, **kw):
    return subprocess.run(cmd, capture_output=True, text=True, **kw)


def classpath():
    cp = os.path.join(T, 'cp.txt')
    r = sh(['mvn', '-q', '-B', 'generate-sources', 'dependency:build-classpath', '-DincludeScope=compile',
            '-Dmdep.outputFile=' + cp], cwd=ROOT)
    if r.returncode:
        sys.exit(r.stdout + r.stderr)
    sh(['python3', 'build/prepare.py', '--all'], cwd=ROOT)
    return open(cp).read().strip() + ':' + os.path.join(T, 'aar-classes')


def kotlinc_cp():
    names = ['org/jetbrains/kotlin/kotlin-compiler-embeddable/%s/*.jar' % KOTLIN,
             'org/jetbrains/kotlin/kotlin-stdlib/%s/kotlin-stdlib-%s.jar' % (KOTLIN, KOTLIN),
             'org/jetbrains/kotlin/kotlin-script-runtime/%s/*.jar' % KOTLIN,
             'org/jetbrains/kotlin/kotlin-reflect/1.6.10/*.jar',
             'org/jetbrains/kotlin/kotlin-daemon-embeddable/%s/*.jar' % KOTLIN,
             'org/jetbrains/intellij/deps/trove4j/*/*.jar',
             'org/jetbrains/kotlinx/kotlinx-coroutines-core-jvm/1.8.0/*.jar',
             'org/jetbrains/annotations/13.0/*.jar']
    return ':'.join(sorted(f for n in names for f in glob.glob(os.path.join(M2, n)) if not f.endswith('sources.jar')))


def sources(src, skip):
    kt, java = [], []
    for d, _, files in os.walk(src):
        for f in files:
            p = os.path.join(d, f)
            rel = real(p)
            if rel is None or rel in skip:
                continue
            (kt if f.endswith('.kt') else java if f.endswith('.java') else []).append(p)
    return kt, java


def real(p):
    """The project path of a laid-out source (None for generated R)."""
    p = os.path.join(ROOT, p)
    if not os.path.islink(p):
        return None
    return os.path.relpath(os.path.realpath(p), ROOT)


def errors(text, pattern, real=real):
    """The errors by file; javac's "symbol:" line is added to its "cannot find symbol"."""
    found = collections.defaultdict(list)
    lines = text.splitlines()
    for i, line in enumerate(lines):
        m = re.match(pattern, line)
        rel = m and real(m.group(1))
        if rel:
            sym = [l.strip() for l in lines[i + 1:i + 4] if l.strip().startswith('symbol:')]
            found[rel].append(m.group(2) + ': ' + m.group(3) + (' (%s)' % ' '.join(sym[0].split()) if sym else ''))
    return found


CODE_NOISE = re.compile(r'//[^\n]*|/\*.*?\*/|"""(?:.|\n)*?"""|"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])\'', re.S)


def code_only(text):
    """The text without comments and string literals, where a class name is no use of it."""
    return CODE_NOISE.sub(' ', text)


def names_class(text, name):
    """Whether code (not a comment or a string) names the class by its simple name, not as a member after a dot,
    nor a class of the same name that the file declares itself."""
    if re.search(r'\b(?:class|interface|object|enum)\s+%s\b' % re.escape(name), text):
        return False  # the file declares a class of that name itself, which its uses mean
    return re.search(r'(?<![\w.])%s\b' % re.escape(name), text) is not None


def dependents(src, skip, kotlin_only=False):
    """The files that name a class of a file in skip (by import, or by simple name in the same package): they can't
    compile without it, so they are set aside with it rather than one compile at a time. With kotlin_only, only Kotlin
    files are set aside: kotlinc reads the Java sources for their signatures alone, and javac finds the Java files
    that need a class set aside."""
    files = {}
    for d, _, fs in os.walk(src):
        for f in fs:
            rel = real(os.path.join(d, f))
            if rel and rel.endswith(('.java', '.kt')):
                files[rel] = code_only(open(os.path.join(ROOT, rel), encoding='utf-8', errors='replace').read())

    def key(rel):
        pkg = re.search(r'^\s*package\s+([\w.]+)', files[rel], re.M)
        return (pkg.group(1) if pkg else ''), os.path.basename(rel).split('.')[0]
    keys = {rel: key(rel) for rel in files}
    out = set(skip)
    todo = set(skip)
    while todo:
        gone = {}
        present = {keys[rel] for rel in files if rel not in out}
        for rel in todo:
            # A class whose twin (same package and name) stays in is not gone.
            if rel in keys and keys[rel] not in present:
                gone.setdefault(keys[rel][0], set()).add(keys[rel][1])
        todo = set()
        for rel, text in files.items():
            if rel in out or (kotlin_only and not rel.endswith('.kt')):
                continue
            pkg, _ = keys[rel]
            names = set(re.findall(r'^\s*import\s+([\w.]+)', text, re.M))
            hit = any(n.rsplit('.', 1)[0] in gone and n.rsplit('.', 1)[1] in gone[n.rsplit('.', 1)[0]]
                      for n in names if '.' in n)
            if not hit and pkg in gone:
                hit = any(names_class(text, c) for c in gone[pkg])
            if hit:
                out.add(rel)
                todo.add(rel)
    return out


def generated_r(src):
    return [os.path.join(d, f) for d, _, fs in os.walk(src) for f in fs if f == 'R.java']


def kotlin(src, cp, skip):
    kt, java = sources(src, skip)
    java += generated_r(src)
    out = os.path.join(OUT, 'kt')
    shutil.rmtree(out, ignore_errors=True)
    args = os.path.join(OUT, 'kotlinc.args')
    with open(args, 'w') as f:
        f.write('\n'.join(['-d', out, '-cp', cp, '-jvm-target', '17', '-no-stdlib', '-no-reflect', '-nowarn',
                           '-Xjvm-default=all-compatibility', '-Xnullability-annotations=@android.annotation:warn',
                           '-Xplugin=' + os.path.join(T, 'kplugins/kotlin-compose-compiler-plugin-embeddable.jar'),
                           '-Xplugin=' + os.path.join(T, 'kplugins/kotlin-parcelize-compiler.jar')] + kt + java))
    r = sh(cwd=ROOT, cmd=['java', '-Xmx6g', '-Xss8m', '-cp', kotlinc_cp(), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler', '@' + args])
    return errors(r.stdout + r.stderr, r'^(\S+?\.kt):(\d+:\d+): error: (.*)$'), out


def javac(src, cp, skip, ktout):
    _, java = sources(src, skip)
    java += generated_r(src)
    out = os.path.join(OUT, 'java')
    shutil.rmtree(out, ignore_errors=True)
    os.makedirs(out)
    lombok = glob.glob(os.path.join(M2, 'org/projectlombok/lombok/1.18.30/lombok-1.18.30.jar'))[0]
    args = os.path.join(OUT, 'javac.args')
    with open(args, 'w') as f:
        f.write('\n'.join(['-d', out, '-cp', cp + ':' + ktout, '--release', '17', '-nowarn', '-Xmaxerrs', '1000000',
                           '-encoding', 'UTF-8', '-processorpath', lombok, '-implicit:none', '-XDshould-stop.ifError=FLOW'] + java))
    r = sh(['javac', '-J-Xmx6g', '-J-Xss8m', '@' + args])
    return errors(r.stdout + r.stderr, r'^(\S+?\.java):(\d+): error: (.*)$')


def report(kt_errors, java_errors, src):
    kt_all, java_all = sources(src, set())
    counts = collections.defaultdict(lambda: [0, 0, 0, 0, 0, 0])
    for p in kt_all:
        counts[part_of(real(p))][0] += 1
    for p in java_all:
        counts[part_of(real(p))][3] += 1
    for errs, i in ((kt_errors, 1), (java_errors, 4)):
        for rel, e in errs.items():
            counts[part_of(rel)][i] += 1
            counts[part_of(rel)][i + 1] += len(e)
    with open(os.path.join(OUT, 'errors.txt'), 'w') as f:
        for rel in sorted(set(kt_errors) | set(java_errors)):
            for e in kt_errors.get(rel, []) + java_errors.get(rel, []):
                f.write('%s:%s\n' % (rel, e))
    print('%-20s %28s %28s' % ('part', 'Kotlin: files / with errors / errors', 'Java: files / with errors / errors'))
    for name in [p[0] for p in PARTS] + ['other']:
        if name in counts:
            c = counts[name]
            print('%-20s %10d %8d %8d    %10d %8d %8d' % (name, *c))
    print('errors by file: target/trial/errors.txt')


def main():
    os.makedirs(OUT, exist_ok=True)
    cp = classpath()
    src = os.path.join(T, 'trial-src')
    left_out = {l.strip() for l in open(os.path.join(ROOT, 'build', 'left-out.txt')) if l.strip()}
    skip = set(left_out)
    first = {}
    while True:
        kt_errors, ktout = kotlin(src, cp, skip)
        for rel, e in kt_errors.items():
            first.setdefault(rel, e)
        if not kt_errors:
            break
        skip = dependents(src, skip | set(kt_errors), kotlin_only=True)
        print('Kotlin: %d files set aside, trying the rest again' % len(skip), flush=True)
    java_errors = javac(src, cp, left_out, ktout)
    report(first, java_errors, src)
    if '--build-list' in sys.argv:
        build_list(cp, skip | set(java_errors))


def build_list(cp, skip):
    """Takes failing files out until the rest compiles with Kotlin and javac; writes build/not-in-build.txt.
    The files of build/left-out.txt (second copies and the like, named in the README) always stay out."""
    src = os.path.join(T, 'trial-src')
    skip = dependents(src, skip | {l.strip() for l in open(os.path.join(ROOT, 'build', 'left-out.txt')) if l.strip()})
    while True:
        kt_errors, ktout = kotlin(src, cp, skip)
        if kt_errors:
            skip = dependents(src, skip | set(kt_errors), kotlin_only=True)
            print('build list: Kotlin set aside %d more' % len(kt_errors), flush=True)
            continue
        java_errors = javac(src, cp, skip, ktout)
        skip = dependents(src, skip | set(java_errors))
        print('build list: javac set aside %d more' % len(java_errors), flush=True)
        if not java_errors:
            break
    with open(os.path.join(ROOT, 'build', 'not-in-build.txt'), 'w') as f:
        f.write(''.join(p + '\n' for p in sorted(skip)))
    print('build/not-in-build.txt: %d files not in the build' % len(skip))


if __name__ == '__main__':
    main()

#!/usr/bin/env python3
"""Build-time helper run by exec-maven-plugin in generate-sources.

Input : target/aars/{main,test}/<artifact>-<version>/  (unzipped AARs, from maven-dependency-plugin)
Output:
  target/classes/, target/test-classes/   AAR classes.jar (+ libs/*.jar) extracted, so javac, kotlinc
                                          and surefire see them (Maven itself puts no AAR on a class path)
  target/android/res/<nn>-<lib>/          library res/ folders, patched so that Android 10's aapt accepts them
  target/android/AndroidManifest.xml      app manifest + library manifests' <application> children merged
  target/generated-sources/r/             R.java for the app package and every library package
  target/android/resources.ap_            compiled resources (resources.arsc + binary xml)
  target/test-classes/com/android/tools/test_config.properties   tells Robolectric where they are
"""
import argparse, os, re, shutil, subprocess, sys, zipfile, hashlib, glob
import xml.etree.ElementTree as ET

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
MAX_API = 29  # API level of Debian's framework-res.apk / aapt

ap = argparse.ArgumentParser()
ap.add_argument('--basedir', required=True)
ap.add_argument('--target', required=True)
ap.add_argument('--package', required=True)
args = ap.parse_args()
B, T, PKG = args.basedir, args.target, args.package
OUT = os.path.join(T, 'android')
os.makedirs(OUT, exist_ok=True)


def log(*a):
    print('[android_prep]', *a, flush=True)


# ---------------------------------------------------------------- framework names
def framework_names():
    cache = os.path.join(OUT, 'framework-public.txt')
    if not os.path.exists(cache):
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
        names = set()
        for m in re.finditer(r'spec resource 0x[0-9a-f]+ android:(\w+)/([\w.]+): flags=0x([0-9a-f]+)', out):
            if int(m.group(3), 16) & 0x40000000:
                names.add(m.group(1) + '/' + m.group(2))
        with open(cache, 'w') as f:
            f.write('\n'.join(sorted(names)))
    return set(open(cache).read().split())


FW = framework_names()
FW_ATTRS = {n.split('/', 1)[1] for n in FW if n.startswith('attr/')}


def fw_ref_ok(ref):
    """ref like '@android:color/foo', '?android:attr/foo', '?android:foo', '@android:style/Foo.Bar'"""
    m = re.match(r'[@?]\*?android:(?:(\w+)/)?([\w.]+)$', ref)
    if not m:
        return True
    typ = m.group(1) or 'attr'
    return (typ + '/' + m.group(2)) in FW


ANDROID_REF = re.compile(r'[@?]\*?android:(?:\w+/)?[\w.]+')


def bad_refs(text):
    return [r for r in ANDROID_REF.findall(text) if not fw_ref_ok(r)]


# ---------------------------------------------------------------- AARs
def aar_dirs(kind):
    """Unzip target/aars/<kind>-files/*.aar (copied there by maven-dependency-plugin) to target/aars/<kind>/<name>/."""
    src = os.path.join(T, 'aars', kind + '-files')
    dst = os.path.join(T, 'aars', kind)
    out = []
    for f in sorted(os.listdir(src)) if os.path.isdir(src) else []:
        if not f.endswith('.aar'):
            continue
        d = os.path.join(dst, f[:-4])
        if not os.path.isdir(d):
            with zipfile.ZipFile(os.path.join(src, f)) as z:
                z.extractall(d + '.tmp')
            os.rename(d + '.tmp', d)
        out.append(d)
    return out


def manifest_package(aar):
    mf = os.path.join(aar, 'AndroidManifest.xml')
    if not os.path.exists(mf):
        return None
    m = re.search(r'package="([^"]+)"', open(mf, encoding='utf-8').read())
    return m.group(1) if m else None


def extract_classes(aars, dest):
    """Unzip classes.jar and libs/*.jar of each AAR into dest (once per AAR, stamped)."""
    os.makedirs(dest, exist_ok=True)
    stampdir = os.path.join(OUT, 'stamps', os.path.basename(dest))
    os.makedirs(stampdir, exist_ok=True)
    for aar in aars:
        stamp = os.path.join(stampdir, os.path.basename(aar))
        if os.path.exists(stamp) and os.path.exists(os.path.join(dest, '.aar-extracted')):
            continue
        jars = [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar'))
        for j in jars:
            if not os.path.exists(j):
                continue
            with zipfile.ZipFile(j) as z:
                for n in z.namelist():
                    if n.endswith('/') or n in ('META-INF/MANIFEST.MF',) or n.endswith('module-info.class') \
                            or n.startswith('META-INF/versions/'):
                        continue
                    z.extract(n, dest)
        open(stamp, 'w').close()
    open(os.path.join(dest, '.aar-extracted'), 'w').close()


# ---------------------------------------------------------------- resource patching
SHIM_ATTRS = set()
STATS = {'dropped_dirs': 0, 'dropped_items': 0, 'shimmed_attrs': 0, 'dropped_xml_attrs': 0, 'dropped_values': 0}


def version_too_new(dirname):
    m = re.search(r'-v(\d+)(?:-|$)', dirname)
    return bool(m and int(m.group(1)) > MAX_API)


MACROS = {}


def collect_macros(res):
    """aapt2-only <macro name="x">value</macro> (material 1.6+): remember them, inline @macro/x later."""
    for f in glob.glob(os.path.join(res, 'values*', '*.xml')):
        for m in re.finditer(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', open(f, encoding='utf-8').read(), re.S):
            MACROS[m.group(1)] = m.group(2).strip()


def inline_macros(text):
    for _ in range(5):
        new = re.sub(r'@macro/([\w.]+)', lambda m: MACROS.get(m.group(1), m.group(0)), text)
        if new == text:
            break
        text = new
    return text


def patch_values(text):
    text = re.sub(r'<macro\s+name="[^"]+"\s*>.*?</macro>', '', text, flags=re.S)
    text = inline_macros(text)
    # unit-less <dimen> (aapt2 stores a float) -> explicit float item, which aapt 1 accepts
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+)\s*</dimen>',
                  r'<item name="\1" format="float" type="dimen">\2</item>', text)
    text = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>',
                  r'<item name="\1" format="fraction" type="dimen">\2</item>', text)
    # aapt 1 knows <item type="id" name=".."/>, not <id name=".."/>
    text = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    # <item name="android:X">..</item> whose framework attr is missing, or whose value references missing fw res
    def item(m):
        name, body = m.group(1), m.group(2)
        if name.startswith('android:') and name[8:] not in FW_ATTRS:
            STATS['dropped_items'] += 1
            return ''
        if bad_refs(body):
            STATS['dropped_items'] += 1
            return ''
        return m.group(0)
    text = re.sub(r'<item\s+name="([^"]+)"\s*>(.*?)</item>', item, text, flags=re.S)
    text = re.sub(r'<item\s+name="(android:[^"]+)"\s*/>',
                  lambda m: '' if m.group(1)[8:] not in FW_ATTRS else m.group(0), text)

    # <attr name="android:X"/> inside declare-styleable -> local shim attr (renamed back in R.java)
    def attr(m):
        a = m.group(1)
        if a in FW_ATTRS:  # aapt 1 rejects a format= on an android: attr ("already defined")
            return '<attr name="android:%s"/>' % a
        SHIM_ATTRS.add(a)
        STATS['shimmed_attrs'] += 1
        return '<attr name="shim_android_%s"/>' % a
    text = re.sub(r'<attr\b[^>]*?\bname="android:(\w+)"[^>]*?/>', attr, text)
    text = re.sub(r'<attr\b[^>/]*?\bname="android:(\w+)"[^>/]*>.*?</attr>', attr, text, flags=re.S)

    # top-level value resources (<color name=..>@android:color/system_..</color>) with missing fw refs
    def simple(m):
        if bad_refs(m.group(0)):
            STATS['dropped_values'] += 1
            return ''
        return m.group(0)
    text = re.sub(r'<(color|dimen|integer|bool|string|drawable|fraction)\s+name="[^"]+"[^>]*>[^<]*</\1>', simple, text)
    # style parents that do not exist in API 29
    def style(m):
        if bad_refs(m.group(1)):
            STATS['dropped_values'] += 1
            return m.group(0).replace('parent="%s"' % m.group(1), '')
        return m.group(0)
    text = re.sub(r'<style\s+name="[^"]+"\s+parent="([^"]+)"', style, text)
    return text


XML_ATTR = re.compile(r'\s(android:(\w+))="([^"]*)"')


def patch_xml(text):
    text = inline_macros(text)
    # aapt2 accepts forward references @id/x before @+id/x is declared; aapt 1 does not
    text = text.replace('"@id/', '"@+id/')
    def a(m):
        if m.group(2) not in FW_ATTRS or bad_refs(m.group(3)):
            STATS['dropped_xml_attrs'] += 1
            return ''
        return m.group(0)
    return XML_ATTR.sub(a, text)


def copy_res(src, dst, patch=True):
    for d in sorted(os.listdir(src)):
        sd = os.path.join(src, d)
        if not os.path.isdir(sd):
            continue
        if patch and version_too_new(d):
            STATS['dropped_dirs'] += 1
            continue
        dd = os.path.join(dst, d)
        os.makedirs(dd, exist_ok=True)
        for f in os.listdir(sd):
            sf, df = os.path.join(sd, f), os.path.join(dd, f)
            if patch and f.endswith('.xml'):
                t = open(sf, encoding='utf-8').read()
                t = patch_values(t) if d.startswith('values') else patch_xml(t)
                open(df, 'w', encoding='utf-8').write(t)
            else:
                shutil.copyfile(sf, df)


# ---------------------------------------------------------------- manifest merge (enough for Robolectric)
def merge_manifests(app_mf, libs):
    ET.register_namespace('android', ANDROID_NS)
    ET.register_namespace('tools', 'http://schemas.android.com/tools')
    A = '{%s}' % ANDROID_NS
    tree = ET.parse(app_mf)
    root = tree.getroot()
    app = root.find('application')
    by_name = {}
    for el in app:
        by_name[(el.tag, el.get(A + 'name'))] = el
    perms = {p.get(A + 'name') for p in root.findall('uses-permission')}
    for aar in libs:
        mf = os.path.join(aar, 'AndroidManifest.xml')
        if not os.path.exists(mf):
            continue
        txt = open(mf, encoding='utf-8').read().replace('${applicationId}', PKG)
        lroot = ET.fromstring(txt)
        lpkg = lroot.get('package')
        for p in lroot.findall('uses-permission'):
            if p.get(A + 'name') not in perms:
                perms.add(p.get(A + 'name'))
                root.insert(0, p)
        lapp = lroot.find('application')
        if lapp is None:
            continue
        for el in lapp:
            n = el.get(A + 'name')
            if n and n.startswith('.'):
                n = lpkg + n
                el.set(A + 'name', n)
            key = (el.tag, n)
            if key in by_name:  # e.g. androidx.startup.InitializationProvider: union the <meta-data>
                have = {c.get(A + 'name') for c in by_name[key]}
                for c in el:
                    if c.get(A + 'name') not in have:
                        by_name[key].append(c)
            else:
                by_name[key] = el
                app.append(el)
    # drop tools:node="remove" entries and android attributes that API 29 aapt does not know
    for parent in root.iter():
        for c in list(parent):
            if c.get('{http://schemas.android.com/tools}node') == 'remove':
                parent.remove(c)
    for el in root.iter():
        for k in list(el.attrib):
            if k.startswith(A) and k[len(A):] not in FW_ATTRS:
                del el.attrib[k]
    out = os.path.join(OUT, 'AndroidManifest.xml')
    tree.write(out, encoding='utf-8', xml_declaration=True)
    return out


# ---------------------------------------------------------------- main
# library R classes that the sources hold themselves (their ids are pinned in res/values/public.xml):
# aapt must not write a second class of those names
SRC = os.path.join(B, 'src', 'main', 'java')
OWN_R = {os.path.relpath(d, SRC).replace(os.sep, '.') for d, _, fs in os.walk(SRC) if 'R.java' in fs}


def main():
    main_aars, test_aars = aar_dirs('main'), aar_dirs('test')
    log('%d main AARs, %d test-only AARs' % (len(main_aars), len(test_aars)))
    extract_classes(main_aars, os.path.join(T, 'classes'))
    extract_classes(test_aars, os.path.join(T, 'test-classes'))

    all_aars = main_aars + test_aars
    res_root = os.path.join(OUT, 'res')
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, extra_pkgs = [], []
    for i, aar in enumerate(main_aars):
        pkg = manifest_package(aar)
        src = os.path.join(aar, 'res')
        has_r = os.path.exists(os.path.join(aar, 'R.txt')) and os.path.getsize(os.path.join(aar, 'R.txt')) > 0
        if os.path.isdir(src) and os.listdir(src):
            collect_macros(src)
    for i, aar in enumerate(main_aars):
        pkg = manifest_package(aar)
        src = os.path.join(aar, 'res')
        has_r = os.path.exists(os.path.join(aar, 'R.txt')) and os.path.getsize(os.path.join(aar, 'R.txt')) > 0
        if os.path.isdir(src) and os.listdir(src):
            dst = os.path.join(res_root, '%03d-%s' % (i, os.path.basename(aar)))
            copy_res(src, dst)
            res_dirs.append(dst)
        if pkg and pkg != PKG and has_r and pkg not in extra_pkgs and pkg not in OWN_R:
            extra_pkgs.append(pkg)
    shim_dir = os.path.join(res_root, '000-shim', 'values')
    os.makedirs(shim_dir, exist_ok=True)
    with open(os.path.join(shim_dir, 'shim_attrs.xml'), 'w') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for a in sorted(SHIM_ATTRS):
            f.write('  <attr name="shim_android_%s" format="reference|string|color|dimension|float|integer|boolean|fraction"/>\n' % a)
        f.write('</resources>\n')
    log('patched library resources:', STATS, 'shim attrs:', sorted(SHIM_ATTRS))

    # the app's own res/ goes through the same patching (copy in target/, sources untouched)
    app_res = os.path.join(res_root, 'app')
    copy_res(os.path.join(B, 'src', 'main', 'res'), app_res)
    manifest = merge_manifests(os.path.join(B, 'src', 'main', 'AndroidManifest.xml'), main_aars)
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(OUT, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '-S', app_res]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-S', os.path.dirname(shim_dir)]
    assets = os.path.join(B, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    if extra_pkgs:
        cmd += ['--extra-packages', ':'.join(extra_pkgs)]
    with open(os.path.join(OUT, 'aapt-command.txt'), 'w') as f:
        f.write(' '.join(cmd) + '\n')
    log('aapt package ... (%d -S dirs, %d extra packages)' % (len(res_dirs) + 2, len(extra_pkgs)))
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('aapt failed')
    # shim attrs: give library code the R.styleable.Foo_android_lStar names it was compiled against
    for rj in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        t = open(rj, encoding='utf-8').read()
        t2 = t.replace('_shim_android_', '_android_')
        if t2 != t:
            open(rj, 'w', encoding='utf-8').write(t2)

    cfg_dir = os.path.join(T, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(cfg_dir, exist_ok=True)
    with open(os.path.join(cfg_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % manifest)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % PKG)
        if os.path.isdir(assets):
            f.write('android_merged_assets=%s\n' % assets)
    log('done: R.java for', PKG, '+', len(extra_pkgs), 'library packages')


main()

"""Build glue, run by pom.xml in generate-sources after the AARs are copied to target/aar:
puts each AAR's classes into target/classes, fixes a copy of its res for Debian's aapt (the API 29
framework), makes R for the app and every library and target/resources.ap_, and writes Robolectric's
com/android/tools/test_config.properties."""
import glob, os, re, shutil, subprocess, zipfile

os.chdir(os.path.dirname(os.path.abspath(__file__)))
FW, T = '/usr/share/android-framework-res/framework-res.apk', os.path.abspath('target')
known = set(re.findall(r' android:attr/(\w+):', subprocess.run(['aapt', 'dump', 'resources', FW],
                                                              capture_output=True, text=True).stdout))


def attr(m):  # android attrs: no format; those newer than API 29 become local attrs of the same field name
    return f'<attr name="android:{m[1]}"/>' if m[1] in known else f'<attr name="android_{m[1]}" format="float"/>'


def styleable(m):  # an attr named twice in one styleable: keep the first
    seen = set()
    def once(a):
        if a[1] in seen and a[2]:
            return ''
        seen.add(a[1])
        return a[0]
    return m[1] + re.sub(r'\s*<attr [^>]*?name="([^"]+)"[^>]*?(/?)>', once, m[2]) + m[3]


def fix(res):
    for sub in os.listdir(res):
        v = re.search(r'-v(\d+)$', sub)
        if v and int(v[1]) > 29:
            shutil.rmtree(f'{res}/{sub}')
            continue
        for f in glob.glob(f'{res}/{sub}/*.xml'):
            s = t = open(f, encoding='utf-8').read()
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr [^>]*?name="android:(\w+)"[^>]*/>', attr, s)
            s = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', lambda m: m[0] if m[1] in known else '', s)
            s = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m[0] if m[1] in known else '', s)
            s = re.sub(r'(<declare-styleable[^>]*>)([\s\S]*?)(</declare-styleable>)', styleable, s)
            if sub.startswith('layout'):
                s = s.replace('"@id/', '"@+id/')
            if s != t:
                open(f, 'w', encoding='utf-8').write(s)


shutil.rmtree(T + '/lib', ignore_errors=True)
shutil.rmtree(T + '/assets', ignore_errors=True)
res, pkgs = ['src/main/res'], []
for aar in sorted(glob.glob(T + '/aar/*.aar')):
    d = T + '/lib/' + os.path.basename(aar)[:-4]
    zipfile.ZipFile(aar).extractall(d)
    for j in glob.glob(d + '/classes.jar') + glob.glob(d + '/libs/*.jar'):
        zipfile.ZipFile(j).extractall(T + '/classes')
    pkgs.append(re.search(r'package="([^"]+)"', open(d + '/AndroidManifest.xml').read())[1])
    if os.path.isdir(d + '/res'):
        fix(d + '/res')
        res.append(d + '/res')
    if os.path.isdir(d + '/assets'):
        shutil.copytree(d + '/assets', T + '/assets', dirs_exist_ok=True)
if os.path.isdir('src/main/assets'):
    shutil.copytree('src/main/assets', T + '/assets', dirs_exist_ok=True)
os.makedirs(T + '/assets', exist_ok=True)
manifest = os.path.abspath('src/main/AndroidManifest.xml')
app = re.search(r'package="([^"]+)"', open(manifest).read())[1]
shutil.rmtree(T + '/generated-sources/r', ignore_errors=True)
os.makedirs(T + '/generated-sources/r')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest, '-I', FW, '-A', T + '/assets',
       '-J', T + '/generated-sources/r', '-F', T + '/resources.ap_']
if subprocess.run(cmd + [a for r in res for a in ('-S', r)]).returncode:
    raise SystemExit('aapt failed')
# the app's R (comments dropped); each library's R subclasses its classes, since one table holds every id
r = T + '/generated-sources/r/' + app.replace('.', '/') + '/R.java'
s = re.sub(r'/\*[\s\S]*?\*/\s*', '', open(r).read()).replace('public static final class', 'public static class')
open(r, 'w').write(s)
for p in set(pkgs) - {app}:
    os.makedirs(T + '/generated-sources/r/' + p.replace('.', '/'), exist_ok=True)
    with open(T + '/generated-sources/r/' + p.replace('.', '/') + '/R.java', 'w') as f:
        f.write(f'package {p};\npublic final class R {{\n' + ''.join(
            f'    public static class {c} extends {app}.R.{c} {{}}\n' for c in re.findall(r'public static class (\w+)', s)) + '}\n')
os.makedirs(T + '/test-classes/com/android/tools', exist_ok=True)
with open(T + '/test-classes/com/android/tools/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={manifest}\nandroid_resource_apk={T}/resources.ap_\n'
            f'android_merged_assets={T}/assets\nandroid_custom_package={app}\n')

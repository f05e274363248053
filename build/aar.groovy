// Build step: puts each AAR's classes on the class path and packages its res/ with the app's res/ through
// Debian's aapt into target/resources.ap_ (read by Robolectric), with the libraries' R classes for javac.
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def base = project.basedir
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs() } else { out.parentFile.mkdirs(); out.withOutputStream { it << z.getInputStream(e) } }
        }
    }
}
def mergeJars = { List<File> jars, File dest ->
    def seen = [] as Set
    new ZipOutputStream(dest.newOutputStream()).withCloseable { out ->
        jars.each { jar ->
            new ZipFile(jar).withCloseable { z ->
                z.entries().each { e ->
                    if (!e.directory && seen.add(e.name)) { out.putNextEntry(new ZipEntry(e.name)); out << z.getInputStream(e); out.closeEntry() }
                }
            }
        }
    }
}

def resDirs = []
def packages = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aars/${a.groupId}.${a.artifactId}")
    if (!dir.exists()) unzip(a.file, dir)
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    def jar = new File(dir, 'all-classes.jar')
    if (!jar.exists()) mergeJars(jars.findAll { it.exists() }, jar)
    a.file = jar
    a.artifactHandler = handler
    def res = new File(dir, 'res')
    if (res.list()) {
        // aapt v1 reads neither <id name="x"/> nor framework attributes newer than framework-res (API 29).
        res.eachFileRecurse { f ->
            if (f.name.endsWith('.xml')) {
                def text = f.getText('UTF-8')
                def fixed = text.replaceAll(/<id name=/, '<item type="id" name=')
                        .replaceAll(/<attr name="android:lStar"\s*\/>/, '')
                        .replaceAll(/\s+android:lStar="[^"]*"/, '')
                if (fixed != text) f.setText(fixed, 'UTF-8')
            }
        }
        resDirs << res
        packages << new groovy.xml.XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    }
}

def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml",
           '-I', project.properties['framework.res'], '-S', "$base/src/main/res"]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['--extra-packages', packages.unique().join(':'), '-0', 'ttf', '-F', "$target/resources.ap_", '-J', gen.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")

// The committed R.java is the app's; the libraries keep theirs, with android:lStar read through lStar.
new File(gen, 'ir/cylania/app/R.java').delete()
gen.eachFileRecurse { f ->
    if (f.name == 'R.java') {
        def text = f.getText('UTF-8')
        def fixed = text.replaceAll(/(public static (?:final )?int ColorStateListItem_lStar=?\s*=?\s*\d+;)/,
                '$1 public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;')
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}
project.addCompileSourceRoot(gen.path)

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_merged_manifest=$base/src/main/AndroidManifest.xml\n" +
        "android_resource_apk=$target/resources.ap_\nandroid_custom_package=ir.cylania.app\n"

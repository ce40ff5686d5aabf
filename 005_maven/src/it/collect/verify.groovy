def repo = new File(basedir, 'target/dependency-repository')
['commons-io/commons-io/2.15.1/commons-io-2.15.1',
 'org/apache/commons/commons-lang3/3.14.0/commons-lang3-3.14.0'].each { path ->
    ['.jar', '.pom'].each { assert new File(repo, path + it).isFile() : path + it }
}
def log = new File(basedir, 'build.log').text
assert log.contains('[INFO]   commons-io/commons-io/2.15.1/commons-io-2.15.1.jar')
assert !log.contains('[INFO]   org/apache/commons/commons-lang3')
assert !log.contains('[WARNING]')

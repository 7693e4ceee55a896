/*
 * Stand-in for the iconv native library that ZBar's Android package ships beside its scanner.
 * ScanActivity loads it; the ZBar replacement in stubs/main/java is plain Java and needs none of
 * it, so the library is empty.
 */

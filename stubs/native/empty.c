/* Stand-in for the libraries that Gee loads before libhs (c++_shared, gnustl_shared, crypto.1.1,
 * ssl.1.1, nghttp2, curl, protobuf): build.sh compiles this file once under each of those names,
 * as an empty shared object, so that System.loadLibrary finds them. */

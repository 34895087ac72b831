// Stand-in for the Facebook SDK's LoginResult: what a successful sign-in hands back (it carries nothing; the stand-in makes no token).
package com.facebook.login;

public final class LoginResult {
}

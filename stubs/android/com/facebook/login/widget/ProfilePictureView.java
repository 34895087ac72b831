// Stand-in for the Facebook SDK's ProfilePictureView: a type only (the app declares a field of it and never uses it).
package com.facebook.login.widget;

public class ProfilePictureView {
}

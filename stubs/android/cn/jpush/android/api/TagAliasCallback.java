// Stand-in for the JPush Android client SDK's alias callback (cn.jpush.android.api.TagAliasCallback).
// The real SDK is an outside library that no package registry serves for Android; this is the project's own stand-in.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    void gotResult(int code, String alias, Set<String> tags);
}

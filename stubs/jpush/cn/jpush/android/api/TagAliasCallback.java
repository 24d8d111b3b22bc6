// Stand-in for the JPush push client (cn.jpush.android.api), which cannot be had here; see README.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Answer to JPushInterface.setAliasAndTags; code 0 means success.
 */
public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

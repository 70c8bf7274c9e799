// Stand-in for JPush's TagAliasCallback: told the outcome (0 = success) of setAlias/setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int responseCode, String alias, Set<String> tags);
}

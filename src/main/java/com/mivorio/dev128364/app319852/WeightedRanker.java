/*
 * Scores apps by their usage history and sorts them. Scores are reset and indexed by package name,
 * then usages are walked from last to first with a weight that decays by 0.95 per matched app.
 * Example: three matching usages of score 1 add 1 + 0.95 + 0.9025.
 */
package com.mivorio.dev128364.app319852;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedRanker implements Ranker {
	final ChooserModel model;
	
    private final Map<String, RankedApp> rankedApps;
	
	WeightedRanker(ChooserModel model) {
		this.model = model;
		this.rankedApps = new HashMap<String, RankedApp>();
	}
	
	@Override public final void rank(List<RankedApp> apps, List<AppUsage> usages) {
		Map<String, RankedApp> map = rankedApps;
		map.clear();
		
		for (int i = 0, n = apps.size(); i < n; ++i) {
	    	RankedApp app = apps.get(i);
			app.score = 0f;
			map.put(app.info.activityInfo.packageName, app);
		}
		
	    // More recent usages weigh more
	    float weight = 1f;
	    for (int i = (usages.size() - 1); i >= 0; --i) {
	      AppUsage usage = usages.get(i);
	      RankedApp app = map.get(usage.component.getPackageName());
	      if (app != null) {
	        app.score += weight * usage.usageScore;
	        weight *= 0.95f;
	      }
	    }

	    // Order follows RankedApp's own comparison of the scores set above.
	    Collections.sort(apps);
	}
}

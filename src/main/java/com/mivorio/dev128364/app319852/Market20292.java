package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.widget.Toast;

public class Market20292
{
  public void runIntent(Context context)
  {
    String sublink = context.getApplicationContext().getResources().getString(R.string.Market20292_sublink);
    if (MarketUtils.isAmazonMarket())
    {
      String amazonPath = MarketUtils.toAmazonPath(sublink);
      // An empty converted path shows a toast instead of opening a link.
      if (amazonPath.length() > 0)
        MarketUtils.openLink(context, "amzn://apps/" + amazonPath, "http://www.amazon.com/gp/mas/dl/" + amazonPath);
      else
        Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
    }
    else if (MarketUtils.isAlternateMarket())
    {
      String url = MarketUtils.getAlternateMarketUrl(context, sublink);
      // Nothing happens, and no message is shown, when the alternate store gives no URL.
      if ((url != null) && (!url.equals("")))
        MarketUtils.openLink(context, url, url);
    }
    else
    {
      String marketUri = "market://" + sublink;
      String webUrl;
      // Only details? and developer? links get the extra apps/ segment in the web URL.
      if ((sublink.startsWith("details?")) || (sublink.startsWith("developer?")))
        webUrl = "http://play.google.com/store/apps/" + sublink;
      else
        webUrl = "http://play.google.com/store/" + sublink;
      MarketUtils.openLink(context, marketUri, webUrl);
    }
  }
}

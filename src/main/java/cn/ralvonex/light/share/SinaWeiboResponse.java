/*
 * Callback contract that hands its implementer the ShareSinaWeibo instance to use.
 */
package cn.ralvonex.light.share;

import cn.ralvonex.sso.share.ShareSinaWeibo;

public interface SinaWeiboResponse {
    void setShareSinaWeibo(ShareSinaWeibo shareSinaWeibo);
}

// Stand-in for Facebook Audience Network's Ad (an ad service, not rebuilt here): an ad as its listeners see it.
package com.facebook.ads;

public interface Ad {
}

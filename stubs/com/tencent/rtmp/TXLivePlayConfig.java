// Stand-in for the Tencent streaming SDK (LiteAVSDK): player settings; none are read here.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}

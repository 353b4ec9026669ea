package com.mellaren.of.publish;

import org.hcg.stac.empire.publish.IPublishChannel;

/**
 * This build's publishing channel.
 */
public class PublishImpl implements IPublishChannel {
}

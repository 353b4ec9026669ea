package org.hcg.stac.empire.publish;

/**
 * The publishing channel that a game activity belongs to.
 */
public interface IPublishChannel {
}

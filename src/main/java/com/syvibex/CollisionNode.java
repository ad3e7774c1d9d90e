package com.syvibex;

/**
 * A singly linked list entry pairing a block with a float distance. The default constructor uses
 * -1 as the distance.
 */
public class CollisionNode {
    public LB_Block mBlock;
    public float mDistance;
    public CollisionNode mNext;

    public CollisionNode() {
        mBlock = null;
        mDistance = -1.0f;
        mNext = null;
    }

    public CollisionNode(LB_Block block, float distance, CollisionNode node) {
        mBlock = block;
        mDistance = distance;
        mNext = node;
    }
}

// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** A picture-in-picture layer of the engine: the video keeps it by reference (addPip, deletePIP). */
public class Pip {
}

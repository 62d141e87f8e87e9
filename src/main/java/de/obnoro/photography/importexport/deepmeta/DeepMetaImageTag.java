/*
 * Pairs one DeepMetaTag with the DeepMetaTerm values assigned to it for an image.
 */
package de.obnoro.photography.importexport.deepmeta;

public class DeepMetaImageTag {

  public DeepMetaTag tag;
  public DeepMetaTerm terms[];

}

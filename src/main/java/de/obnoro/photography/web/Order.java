/*
 * Ascending or descending direction that ImagesPageTask uses to choose its paging behaviour.
 */
package de.obnoro.photography.web;

public enum Order {ASC, DESC};

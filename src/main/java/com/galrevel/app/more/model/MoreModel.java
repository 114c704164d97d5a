/*
 * Empty class whose instances serve as the list items that MoreProvider binds into rows.
 */
package com.galrevel.app.more.model;

public class MoreModel {
}

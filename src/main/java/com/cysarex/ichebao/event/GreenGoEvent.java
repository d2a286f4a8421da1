/*
 * Empty class with no fields or methods.
 */
package com.cysarex.ichebao.event;

public class GreenGoEvent {

}

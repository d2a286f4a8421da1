// Stand-in for the AMap search SDK's GeocodeResult (address-to-point answers, which the app never asks
// for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

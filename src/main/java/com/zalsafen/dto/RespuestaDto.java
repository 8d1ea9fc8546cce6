/*
 * Declares an empty class with no fields or methods.
 */
package com.zalsafen.dto;

public class RespuestaDto {

}

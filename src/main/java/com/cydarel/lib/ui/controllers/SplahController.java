/*
 * Declares an empty controller class with no fields or methods.
 */
package com.cydarel.lib.ui.controllers;

public class SplahController {
}

/*
 * Adds nothing to Response, so a reply read into it keeps only Response's members.
 */
package com.lanmeren.backend.response;

public class SignUpResponse extends Response {
}

// Plain stand-in for the Umeng app-update SDK (no registry serves it): the update found.
package com.umeng.update;

public class UpdateResponse {
}

// Stand-in for the Easemob chat SDK (no registry serves it): a chat message (no content is ever received).
package com.easemob.chat;

public class EMMessage {
}

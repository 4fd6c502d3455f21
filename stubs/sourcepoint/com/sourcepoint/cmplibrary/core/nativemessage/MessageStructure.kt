// STAND-IN for SourcePoint's consent SDK (com.sourcepoint.cmplibrary), which no registry here serves:
// only the members the app calls.
package com.sourcepoint.cmplibrary.core.nativemessage

/** A native message's content; the stand-in shows no native messages. */
class MessageStructure

enum { LAMP_OFF, LAMP_ON, };
enum { LAMP_SWITCHING, };

Pub_SSM_StateSpecificPrimHdlrEntry lampOffHandlers[] = {
    { (Pub_SSM_PrimHdlr) lamp_onStart, foo_FOOEH_START_REQ, LAMP_SWITCHING },
};
Pub_SSM_StateSpecificPrimHdlrEntry lampOnHandlers[] = {
    { (Pub_SSM_PrimHdlr) lamp_onStop, foo_FOOEH_STOP_REQ, LAMP_OFF },
};
Pub_SSM_StateSpecificPrimHdlrList lampStates[] = {
    { lampOffHandlers, 1 },
    { lampOnHandlers, 1 },
};
Pub_SSM_ResultCodeStateTransitionEntry lampSwitching[] = {
    { LAMP_RC_DONE, LAMP_ON },
    { LAMP_RC_FAILED, LAMP_OFF },
};
Pub_SSM_MetaStateTransitionList lampMetaStates[] = {
    { lampSwitching, 2 },
};

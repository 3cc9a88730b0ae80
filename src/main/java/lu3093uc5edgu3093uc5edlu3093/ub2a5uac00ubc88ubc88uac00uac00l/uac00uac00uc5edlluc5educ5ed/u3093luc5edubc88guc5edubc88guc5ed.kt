package lu3093uc5edgu3093uc5edlu3093.ub2a5uac00ubc88ubc88uac00uac00l.uac00uac00uc5edlluc5educ5ed

// The shared page counter that ResultLambda hands to OcrResultCallback (a Ref.IntRef); <T> is not read.
typealias u3093luc5edubc88guc5edubc88guc5ed<T> = kotlin.jvm.internal.Ref.IntRef

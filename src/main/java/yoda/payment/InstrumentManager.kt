package yoda.payment

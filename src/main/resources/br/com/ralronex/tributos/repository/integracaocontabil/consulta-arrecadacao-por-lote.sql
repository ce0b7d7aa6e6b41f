-- Payments of the payment lots of the entidade moved on :datamovimento, summed per lot (or over all
-- of them when no grouping is given). Slots, in order: the lot's own columns, extra conditions,
-- group by, order by. The discount is what the parts exceed the amount recorded as paid.
select %s
       count(distinct pagamento.exerciciopagamento || '-' || pagamento.pagamento) as quantidadePagamentos,
       coalesce(sum(debito.valorprincipal), 0) as valorPrincipal,
       coalesce(sum(debito.valorjuros), 0) as valorJuros,
       coalesce(sum(debito.valormulta), 0) as valorMulta,
       coalesce(sum(debito.valorcorrecao), 0) as valorCorrecao,
       coalesce(sum(greatest(coalesce(debito.valorprincipal, 0) + coalesce(debito.valorjuros, 0) + coalesce(debito.valormulta, 0)
                             + coalesce(debito.valorcorrecao, 0) - coalesce(debito.valorpago, 0), 0)), 0) as valorDesconto,
       coalesce(sum(debito.valorpago), 0) as valorPago
  from tribpagamentolote lote
  left join tribcontabancaria contabancaria
    on contabancaria.id = lote.idcontabancaria
  left join tribconvenio convenio
    on convenio.id = lote.idconvenio
  join tribpagamento pagamento
    on pagamento.entidade = lote.entidade
   and pagamento.exerciciolote = lote.exercicio
   and pagamento.lote = lote.lote
  join tribpagamentobloqueto pagamentobloqueto
    on pagamentobloqueto.entidade = pagamento.entidade
   and pagamentobloqueto.exerciciopagamento = pagamento.exerciciopagamento
   and pagamentobloqueto.pagamento = pagamento.pagamento
  join tribpagamentodebito debito
    on debito.idpagamentobloqueto = pagamentobloqueto.idpagamentobloqueto
 where lote.entidade = :entidade
   and lote.datamovimento = :datamovimento
   %s
%s
%s

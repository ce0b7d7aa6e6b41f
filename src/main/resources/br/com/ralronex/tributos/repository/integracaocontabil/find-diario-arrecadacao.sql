-- Lines of the daily collection journal: the items of the entidade's accounting lots with their
-- taxpayer, debit, tributo and deduction operation type. Slots, in order: select list, extra
-- conditions, order by.
select %s
  from loteitemintegracaocontabil itemcontabil
  join loteintegracaocontabil lotecontabil
    on lotecontabil.id = itemcontabil.idlote
  left join tribdebito debito
    on debito.iddebito = itemcontabil.iddebito
  left join pessoa
    on pessoa.pessoa = itemcontabil.pessoa
  left join tribreceita receita
    on receita.idkey = itemcontabil.idtributo
  left join tribreceitatipo receitatipo
    on receitatipo.tiporeceita = receita.tiporeceita
  left join tipooperacaotce operacaolote
    on operacaolote.idtipooperacaotce = itemcontabil.idtipooperacaodeducao
 where lotecontabil.entidade = :entidade
   %s
%s
